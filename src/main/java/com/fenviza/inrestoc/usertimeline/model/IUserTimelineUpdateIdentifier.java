package com.fenviza.inrestoc.usertimeline.model;

/**
 * Marks the source of timeline updates. Its observers receive an android.os.Message whose what
 * field tells the update: 5500 for the sorted timeline list, 5501 for an error message.
 */
public interface IUserTimelineUpdateIdentifier {
}
