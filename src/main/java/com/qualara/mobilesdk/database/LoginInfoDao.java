/*
 * Binds the generic base DAO to the user session model; the constructor only hands the model
 * class, context and database to the base class.
 */
package com.qualara.mobilesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualara.mobilesdk.model.MBZUserSession;

/**
 * Handle CRUD operation for {@link MBZUserSession} model.
 */
public class LoginInfoDao extends BaseDao<MBZUserSession> {

    public LoginInfoDao(Class<MBZUserSession> tclass, Context context, SQLiteDatabase db) {
        super(tclass, context, db);
    }

}
