package com.fendalin.captureapp.checklist
