package com.ralririx.bit.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Type of MyApplication.sampleCropActivity, which is never assigned.
 */
public class SampleCropActivity extends AppCompatActivity {
}
