package com.fenviza.inrestoc.futurereservation.model;

/**
 * The what codes of the messages FutureReservationModel sends to its observers.
 */
public interface IFutureReservationUpdateIdentifier
{
    /** obj: the sorted ArrayList of FutureReservationItem. */
    int DATA = 6500;
    /** obj: the error text. */
    int ERROR = 6501;
    /** obj: the text telling whether the cancel worked. */
    int CANCEL_RESULT = 6502;
    /** obj: the "cancelling" text, while the cancel request is out. */
    int CANCEL_IN_PROGRESS = 6503;
}
