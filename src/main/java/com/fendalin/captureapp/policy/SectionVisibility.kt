/*
 * Lists the four display modes a resolved section policy can take.
 */
package com.fendalin.captureapp.policy

enum class SectionVisibility { SHOW, HIDE, LOCK, DISABLED }
