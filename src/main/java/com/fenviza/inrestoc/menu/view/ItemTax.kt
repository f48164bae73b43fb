/*
 * Holds one named tax as a Serializable value whose fields default to empty or zero.
 */
package com.fenviza.inrestoc.menu.view

import java.io.Serializable

class ItemTax(
    val name: String = "",
    val value: Double = 0.0,
    val mode: Int = 0
) : Serializable
