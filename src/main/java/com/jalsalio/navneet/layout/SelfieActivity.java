package com.jalsalio.navneet.layout;

import androidx.appcompat.app.AppCompatActivity;

// Its behaviour (taking check-in selfies) comes with the issue for that job.
public class SelfieActivity extends AppCompatActivity {
}
