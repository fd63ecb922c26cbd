package com.jalsalio.navneet.layout;

import androidx.appcompat.app.AppCompatActivity;

// Its behaviour (adding and editing an outlet) comes with the issue for that job.
public class AddOutLetActivity extends AppCompatActivity {
}
