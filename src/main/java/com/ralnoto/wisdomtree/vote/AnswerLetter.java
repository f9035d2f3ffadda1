/*
 * Keeps a per-letter tally for answer options A to Z in 26 public int fields, where option index 0
 * maps to A and 25 maps to Z. setValue adds a parsed count to one letter, getValue sums all 26,
 * and clearValue zeroes them. getLetterValue serialises the first letterNum letters as consecutive
 * "letter,count-" pairs. userAnswer is a separate string that none of these methods read or write.
 */
package com.ralnoto.wisdomtree.vote;

import android.text.TextUtils;

public class AnswerLetter {
    /**
     * Each letter field is a running count that only setValue increases and only clearValue
     * resets.
     */
    public int A = 0;
    public int B = 0;
    public int C = 0;
    public int D = 0;
    public int E = 0;
    public int F = 0;
    public int G = 0;
    public int H = 0;
    public int I = 0;
    public int J = 0;
    public int K = 0;
    public int L = 0;
    public int M = 0;
    public int N = 0;
    public int O = 0;
    public int P = 0;
    public int Q = 0;
    public int R = 0;
    public int S = 0;
    public int T = 0;
    public int U = 0;
    public int V = 0;
    public int W = 0;
    public int X = 0;
    public int Y = 0;
    public int Z = 0;

    public String userAnswer;

    // Joins "letter,count-" entries for the first letterNum letters
    public String getLetterValue(int letterNum) {
        // The array position fixes the index-to-letter mapping, so index i always yields the pair
        // for the i-th letter. For example, with A=3 and B=1, getLetterValue(2) returns
        // "A,3-B,1-".
        String[] str = {"A," + A + "-", "B," + B + "-", "C," + C + "-",
                "D," + D + "-", "E," + E + "-",
                "F," + F + "-", "G," + G + "-",
                "H," + H + "-", "I," + I + "-",
                "J," + J + "-", "K," + K + "-",
                "L," + L + "-", "M," + M + "-",
                "N," + N + "-", "O," + O + "-",
                "P," + P + "-", "Q," + Q + "-",
                "R," + R + "-", "S," + S + "-",
                "T," + T + "-", "U," + U + "-",
                "V," + V + "-", "W," + W + "-",
                "X," + X + "-", "Y," + Y + "-",
                "Z," + Z + "-",};
        String temp = "";
        // The inner loop appends str[i] only when j equals i. A letterNum of zero or less returns
        // "", and any value above 26 stops after "Z,...-" because j never goes past 25.
        for (int i = 0; i < letterNum; i++) {
            for (int j = 0; j < str.length; j++) {
                if (i == j)
                    temp += str[j];
            }
        }
        return temp;
    }

    public void setValue(int number, String vaule) {
        // A null or empty string leaves every count unchanged. Text that is not an integer makes
        // parseInt throw NumberFormatException. An index outside 0 to 25 is parsed but changes no
        // field.
        if (!TextUtils.isEmpty(vaule)) {
            int num = Integer.parseInt(vaule);
            if (number == 0) {
                // Counts accumulate rather than being replaced, so setValue(0, "2") called twice
                // leaves A at 4.
                A += num;
            } else if (number == 1) {
                B += num;
            } else if (number == 2) {
                C += num;
            } else if (number == 3) {
                D += num;
            } else if (number == 4) {
                E += num;
            } else if (number == 5) {
                F += num;
            } else if (number == 6) {
                G += num;
            } else if (number == 7) {
                H += num;
            } else if (number == 8) {
                I += num;
            } else if (number == 9) {
                J += num;
            } else if (number == 10) {
                K += num;
            } else if (number == 11) {
                L += num;
            } else if (number == 12) {
                M += num;
            } else if (number == 13) {
                N += num;
            } else if (number == 14) {
                O += num;
            } else if (number == 15) {
                P += num;
            } else if (number == 16) {
                Q += num;
            } else if (number == 17) {
                R += num;
            } else if (number == 18) {
                S += num;
            } else if (number == 19) {
                T += num;
            } else if (number == 20) {
                U += num;
            } else if (number == 21) {
                V += num;
            } else if (number == 22) {
                W += num;
            } else if (number == 23) {
                X += num;
            } else if (number == 24) {
                Y += num;
            } else if (number == 25) {
                Z += num;
            }
        }
    }

    public int getValue() {
        return A + B + C + D + E + F + G + H + I + J + K + L + M + N + O + P + Q + R + S + T + U + V + W + X + Y + Z;
    }

    /**
     * Resets only the 26 counts; userAnswer keeps its value.
     */
    public void clearValue() {
        A = 0;
        B = 0;
        C = 0;
        D = 0;
        E = 0;
        F = 0;
        G = 0;
        H = 0;
        I = 0;
        J = 0;
        K = 0;
        L = 0;
        M = 0;
        N = 0;
        O = 0;
        P = 0;
        Q = 0;
        R = 0;
        S = 0;
        T = 0;
        U = 0;
        V = 0;
        W = 0;
        X = 0;
        Y = 0;
        Z = 0;
    }
}
