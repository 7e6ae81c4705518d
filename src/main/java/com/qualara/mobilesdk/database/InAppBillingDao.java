/*
 * Binds the generic base DAO to the in-app billing params model; the constructor only hands the
 * model class, context and database to the base class.
 */
package com.qualara.mobilesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualara.mobilesdk.params.InAppBillingParams;

/**
 * Handle CRUD operation for {@link InAppBillingParams} model.
 */
public class InAppBillingDao extends BaseDao<InAppBillingParams> {

    public InAppBillingDao(Class<InAppBillingParams> tclass, Context context, SQLiteDatabase db) {
        super(tclass, context, db);
    }

}
