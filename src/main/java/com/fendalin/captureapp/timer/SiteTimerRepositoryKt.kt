package com.fendalin.captureapp.timer
