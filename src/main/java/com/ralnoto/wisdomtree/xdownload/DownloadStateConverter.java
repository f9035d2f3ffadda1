/*
 * Converts DownloadState to and from an INTEGER column: writing stores value(), and reading maps
 * the int back through valueOf(int), so a stored 4 reads as SUCCESS and an unknown 9 as STOPPED.
 */
package com.ralnoto.wisdomtree.xdownload;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

/**
 * DownloadState在数据库中存为整数（value()）
 */
public class DownloadStateConverter implements ColumnConverter<DownloadState> {

    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        int dbValue = cursor.getInt(index);
        return DownloadState.valueOf(dbValue);
    }

    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
