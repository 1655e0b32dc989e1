/*
 * Keeps location points in a LiteOrm database named "tms-dmc", which is separate from the LitePal
 * store. A single shared instance, built on the first call, holds the application context and one
 * LiteOrm object that every method goes through. Points are saved one by one, read back all at
 * once, and removed either singly or all together.
 */
package com.cyvirel.tms.db;

import android.content.Context;
import android.util.Log;

import com.cyvirel.tms.location.LocationModal;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class LiteORMUtilV1 {

    private static final String TAG = "LiteORMUtil";
    private static final String DB_NAME = "tms-dmc";

    private static LiteORMUtilV1 instance;
    private final LiteOrm orm;
    private final Context context;

    private LiteORMUtilV1(Context context) {
        // Takes the application context, so the long-lived singleton holds no reference to the
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
        orm = LiteOrm.newSingleInstance(this.context, DB_NAME);
    }

    public synchronized static LiteORMUtilV1 getInstance(Context context) {
        if (instance == null) {
            instance = new LiteORMUtilV1(context);
        }
        return instance;
    }

    //***************************************定位操作*********************************************

    public void saveLocation(LocationModal modal) {
        Log.d(TAG, "###saveLocation:保存定位：" + modal.toString());
        orm.save(modal);
    }

    public List<LocationModal> queryLocations() {
        // The QueryBuilder has no where clause, so the query returns every stored LocationModal
        // row.
        QueryBuilder<LocationModal> qb = new QueryBuilder<>(LocationModal.class);
        ArrayList<LocationModal> mLocations = orm.query(qb);
        Log.d(TAG, "###queryLocations:查询定位：" + mLocations.toString());
        return mLocations;
    }

    public void deleteLocation(LocationModal modal) {
        orm.delete(modal);
    }

    public void deleteAllLocations() {
        Log.d(TAG, "###deleteAllLocations:删除缓存定位：");
        orm.deleteAll(LocationModal.class);
    }

}
