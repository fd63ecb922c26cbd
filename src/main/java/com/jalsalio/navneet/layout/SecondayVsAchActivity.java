package com.jalsalio.navneet.layout;

import androidx.appcompat.app.AppCompatActivity;

// Target vs Achievement report (Report menu); its behaviour comes with its job's issue.
public class SecondayVsAchActivity extends AppCompatActivity {
}
