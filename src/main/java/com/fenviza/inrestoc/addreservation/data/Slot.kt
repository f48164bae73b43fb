/*
 * Data holder for one slot: its timing, info entries, maximum and current covers.
 */
package com.fenviza.inrestoc.addreservation.data

data class Slot(var info: List<Info> = emptyList(),
                var timing: String ="", var maxcovers:Int = 0, var covers: Int = 0)
