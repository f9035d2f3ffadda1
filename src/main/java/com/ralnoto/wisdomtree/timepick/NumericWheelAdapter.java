/*
 * Supplies the wheel with the consecutive integers from minValue to maxValue, 0 to 9 by default,
 * as text.
 */
package com.ralnoto.wisdomtree.timepick;

/**
 * 数字滚轮：从minValue到maxValue，可按format格式化（如"%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 is minValue: with 1 to 12 and format "%02d", index 4 gives "05". Indexes
            // outside 0 to count-1 give null.
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Width in characters of the widest number: for -5 to 12 the larger magnitude 12 has two
        // digits, and one more for the minus sign gives 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0)
            maxLen++;
        return maxLen;
    }
}
