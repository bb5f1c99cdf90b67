/*
 * Declares an activity that adds nothing to CTBaseActivity.
 */
package com.pritetor.fairfield;

public class ConnectActivity extends CTBaseActivity
{

}
