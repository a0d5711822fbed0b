/*
 * Stand-in for the HICommand structure of SWT's Carbon port: the command of a menu pick.
 */
package org.eclipse.swt.internal.carbon;

public class HICommand {
    public int commandID;
}
