package com.fenviza.inrestoc.usertimeline.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

/**
 * Observable model for the user timeline. Observers receive an android.os.Message whose what field
 * is the update id and whose obj is the payload.
 */
public class UserTimelineModel extends Observable implements IUserTimelineUpdateIdentifier {

    private Context mContext;

    public UserTimelineModel( Context context ) {
        mContext = context;
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set.
     */
    public void notifyObservers(int updateId, Object object) {
        setChanged();
        Message msg = new Message();
        msg.what = updateId;
        msg.obj = object;
        notifyObservers(msg);
    }

    //This method sorts the data from latest to old as per reserved time for every year.
    //Makes an array list which contains the year entry followed by its timeline items for every year.
    public void sortData(ArrayList<UserTimeline> timelineList) {
        ArrayList currentYearTimeLineList;
        ArrayList<Object> timeList = new ArrayList<>();
        LinkedHashMap<Integer, ArrayList<UserTimeline>> map = new LinkedHashMap<>();

        for(int i=0;i<timelineList.size();i++) {
            UserTimeline timelineItem = timelineList.get(i);
            Calendar calendar = Calendar.getInstance();

            // The instant is parsed as UTC, but the Calendar uses the device zone, so the year is
            // local. For example, 2019-12-31T23:30:00.000Z on a UTC+5:30 device lands in 2020.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d            = null;

            try {
                d = simpleDateFormat.parse(timelineList.get(i).getReservedTime());
            }catch (ParseException ex){
                continue;

            }

            calendar.setTime(d);

            if (map.containsKey(calendar.get(Calendar.YEAR))) {
                currentYearTimeLineList = map.get(calendar.get(Calendar.YEAR));
                currentYearTimeLineList.add(timelineItem);

                map.put(calendar.get(Calendar.YEAR), currentYearTimeLineList);
            } else {
                currentYearTimeLineList = new ArrayList();
                currentYearTimeLineList.add(timelineItem);

                map.put(calendar.get(Calendar.YEAR), currentYearTimeLineList);
            }
        }

        //Year-wise entries in insertion order.
        List<Map.Entry<Integer, ArrayList<UserTimeline>>> entries =
                new ArrayList<>(map.entrySet());
        // Newest year first, whatever order the years came in (visits come before feedback).
        Collections.sort(entries, new Comparator<Map.Entry<Integer, ArrayList<UserTimeline>>>() {
            @Override
            public int compare(Map.Entry<Integer, ArrayList<UserTimeline>> first, Map.Entry<Integer, ArrayList<UserTimeline>> second) {
                return second.getKey().compareTo(first.getKey());
            }
        });

        //Keeping all the year-wise items in this map.
        LinkedHashMap<Integer, ArrayList<UserTimeline>> sortedYearWiseTimelineMap = new LinkedHashMap<>();
        for (Map.Entry<Integer, ArrayList<UserTimeline>> entry : entries)
            sortedYearWiseTimelineMap.put(entry.getKey(), entry.getValue());

        //Creating timeline list as per map.
        for (Integer year : sortedYearWiseTimelineMap.keySet()) {
            // The Integer year becomes a header row. The adapter separates headers from items with
            // instanceof.
            timeList.add(year);
            ArrayList<UserTimeline> userList = sortedYearWiseTimelineMap.get(year);
            // This is a descending string comparison. The fixed-width format sorts lexically in
            // time order, so items come newest first. A null time compares equal.
            Collections.sort(userList, new Comparator<UserTimeline>() {
                @Override
                public int compare(UserTimeline first, UserTimeline second) {
                    if(first.getReservedTime() != null && second.getReservedTime() != null)
                        return (second.getReservedTime()).compareTo(first.getReservedTime());
                    else return 0;
                }
            });

            for (UserTimeline ut : userList) {
                timeList.add(ut);
            }
        }

        // Observers receive id 5500 with one flat list: each year, newest first, then that year's
        // items.
        notifyObservers(5500, timeList);
    }
}
