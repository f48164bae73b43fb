/*
 * Works out the tax rows and grand total for a reservation and draws them on screen. It waits for
 * the Billing list that CalculateTotalTask produces, then does all view work on the UI thread.
 * There it rebuilds mTaxesLayout, adds one row for each percentage entry that gets through the
 * filters, and writes the total into both mGrandTotalText and mGrandTotal.
 */
package com.fenviza.inrestoc.addreservation.view

import android.view.View
import android.widget.TextView
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.menu.view.Billing
import com.fenviza.inrestoc.util.KotlinUtils
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

class CalculateTotalCoroutine(private val ui: AddReservationBaseUI,private val d:Ref.DoubleRef){
    suspend fun run(){
        // Suspends until the background task hands back the list of Billing entries.
        val taxes = KotlinUtils.asyncTask(CalculateTotalTask(this)).await()

        ui.mActivity.runOnUiThread {

            // drop duplicate entries while keeping their order
            val sortedTax = LinkedHashSet<Billing>()
            // Whether two entries count as duplicates depends on Billing's equals. The cast
            // assumes the task hands back a mutable ArrayList.
            sortedTax.addAll(taxes as ArrayList<Billing>)
            taxes.clear()
            taxes.addAll(sortedTax)

            var finalValue = 0.0
            if (taxes != null) {

                ui.mTaxesLayout.removeAllViews()

                for (i in taxes.indices) {

                    // The threshold entry is never drawn and never added to the total.
                    if (!taxes[i].name.equals("DeliveryChargeThreshold", ignoreCase = true)) {

                        // Charges, discounts, loyalty points, "mda" entries and zero values are
                        // skipped, so only percentage taxes go on to be drawn. An entry named "Spl
                        // Offer" gets through.
                        if (taxes[i].name.contains("mda") || taxes[i].name.equals("Delivery Charge", ignoreCase = true) || taxes[i].name.equals(
                                "Packaging Charge", ignoreCase = true) || taxes[i].value == 0.0 || taxes[i].name.contains(
                                "Discount") || taxes[i].name.contains("Loyalty Points")) {
                            continue
                        }


                        val inflaterT = ui.mActivity.layoutInflater
                        val eachTaxRow = inflaterT.inflate(R.layout.each_tax_item, null)

                        val taxItemName = eachTaxRow.findViewById<View>(R.id.item_name) as TextView
                        val taxItemPrice = eachTaxRow.findViewById<View>(R.id.item_price) as TextView

                        val taxName = taxes[i].name
                        taxItemName.text = " ${taxName.replace("Spl Offer","Discount")}"

                        val taxVal: Double = taxes[i].value

                        // Only rows that get through this check are priced and added to the
                        // layout.
                        if (!taxName.equals("Delivery Charge", ignoreCase = true) && !taxName.equals(
                                "Discount",ignoreCase = true) && !taxName.equals("Loyalty Points",ignoreCase = true) && !taxName.equals("mda", ignoreCase = true) && !taxName.equals(
                                "Packaging Charge", ignoreCase = true)) {


                            // The value is taken as a percentage of d.element. For example, 5.0 on
                            // a base of 200.0 gives 10.0.
                            val calCulatedPrice: Double = (taxVal * d.element) / 100

                            var finalPrice = ui.mActivity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(calCulatedPrice))
                            taxItemPrice.text = finalPrice

                            // A special offer is shown with a leading minus and taken off the
                            // running total. Every other tax is added to it.
                            if (taxName.contains("Spl Offer")) {
                                finalPrice = "- $finalPrice"
                                taxItemPrice.text = finalPrice
                                finalValue -= calCulatedPrice
                            } else {
                                finalValue += calCulatedPrice
                            }

                            ui.mTaxesLayout.addView(eachTaxRow)
                        }

                    }
                }
            }

            // The grand total is the base in d plus the net of all taxes. For example, 200 + 10 +
            // 8 = 218.
            ui.mGrandTotalText.text = "${ui.mActivity.resources.getString(R.string.Rs)}${DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(finalValue + d.element)}"
            ui.mGrandTotal = finalValue +  d.element

        }
    }
}
