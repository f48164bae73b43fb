/*
 * Sorts a caller's list of future reservations in place by reserved time and pushes the result to
 * registered observers as an Android Message. The message's what field carries an action code and
 * its obj field carries the payload. Observers must be added through the inherited Observable
 * methods before sortData runs, or the notification reaches no one.
 */
package com.fenviza.inrestoc.futurereservation.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

public class FutureReservationModel extends Observable implements IFutureReservationUpdateIdentifier
{

    //context
    private Context mContext;

    public FutureReservationModel(Context fContext) {
        mContext = fContext;
    }

    // Notify the Action to Controller
    public void notifyObservers(int fWhat, Object fObject)
    {
        // Observable delivers only while its changed flag is set, so the flag must be raised
        // before each notify; the inherited notifyObservers clears it again.
        setChanged();
        Message ObserversMessage = new Message();
        ObserversMessage.what = fWhat;
        ObserversMessage.obj=fObject;
        notifyObservers(ObserversMessage);
    }

    // sort data based on *reservedTime*
    public void sortData(ArrayList<FutureReservationItem> futureReservations)
    {
        Collections.sort(futureReservations, new Comparator<FutureReservationItem>() {
            @Override
            public int compare(FutureReservationItem o1, FutureReservationItem o2) {
                // A null reserved time on either side makes the pair compare as equal instead of
                // throwing NullPointerException.
                if(o1.getReservedTime() != null && o2.getReservedTime() != null)
                {
                    return o1.getReservedTime().compareTo(o2.getReservedTime());
                }else
                {
                    return 0;
                }
            }
        });

        // The same list instance, now reordered, is sent with action code 6500.
        notifyObservers(6500,futureReservations);
    }
}
