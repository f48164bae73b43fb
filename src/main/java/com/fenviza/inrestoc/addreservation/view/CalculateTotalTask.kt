package com.fenviza.inrestoc.addreservation.view

import android.database.Cursor
import android.database.SQLException
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.menu.view.Billing

/**
 * Background part of CalculateTotalCoroutine: reads the outlet's billing rows (vName, iValue) from
 * billing_table, which RestroConfigListener fills after the menu is fetched. The coroutine then
 * filters them and applies them to the pre-order amount. Run through KotlinUtils.asyncTask, so it
 * is off the main thread.
 */
class CalculateTotalTask(private val calculateTotalCoroutine: CalculateTotalCoroutine) : () -> ArrayList<Billing> {

    override fun invoke(): ArrayList<Billing> {
        val taxes = ArrayList<Billing>()
        var cursor: Cursor? = null
        try {
            cursor = DatabaseWrapper.getInstance(FenviZaApplication.getInstance()).query("billing_table", null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    taxes.add(Billing(cursor.getString(cursor.getColumnIndex("vName")), cursor.getDouble(cursor.getColumnIndex("iValue"))))
                    cursor.moveToNext()
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return taxes
    }
}
