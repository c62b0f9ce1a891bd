package com.zentara.tickerapp;

import org.junit.rules.ExternalResource;

import java.util.TimeZone;

/** Runs a test on a device (and a stand-in beside it) outside UTC, as dates that name UTC need. */
public class OutsideUtc extends ExternalResource {
    private TimeZone machineZone;

    @Override
    protected void before() {
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(machineZone);
    }
}
