package com.pritetor.fairfield;

/** SKELETON: to be filled by the accounts work. */
public class AccountMenuActivity extends CTBaseActivity
{
}
