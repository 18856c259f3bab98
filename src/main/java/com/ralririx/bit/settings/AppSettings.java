package com.ralririx.bit.settings;

/**
 * Type of MyApplication.appSettings, which is never assigned.
 */
public class AppSettings {
}
