/*
 * Stand-in for the EventRecord structure of SWT's Carbon port: for a high-level event, message holds
 * the Apple event id.
 */
package org.eclipse.swt.internal.carbon;

public class EventRecord {
    public int message;
}
