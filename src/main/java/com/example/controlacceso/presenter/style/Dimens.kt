/*
 * Holds the presentation layer's shared spacing in dp and text sizes in sp as values on a
 * singleton. Many sizes come in a default and a _COMPACT pair, where the compact size is smaller
 * or equal.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens {

  /**
   * The dp values are density-independent but do not follow the user's font scale. They serve as
   * padding and fixed heights.
   */
  val ZERO_SIZE_DP = 0.dp
  val PADDING_LARGE = 30.dp
  val PADDING_MEDIUM = 15.dp
  val PADDING_SMALLER = 4.dp
  val PADDING_SMALL = 8.dp
  val APPBAR_LOGO_HEIGHT = 25.dp
  val APPBAR_STATUS_HEIGHT = 25.dp

  /**
   * Sizes in sp do follow the user's font-scale setting. At 1.3x, 18 sp renders like 23.4 sp.
   */
  val TITLE_LABEL_SIZE = 18.sp
  val ENTRIES_COUNTER_QUANTITY_SIZE =  54.sp
  val ACCESS_COUNTER_COLUMN_QUANTITY_SIZE = 60.sp
  val ACCESS_COUNTER_COLUMN_QUANTITY_SIZE_COMPACT = 52.sp
  val ACCESS_COUNTER_COLUMN_LABEL_SIZE =  19.sp
  val ACCESS_COUNTER_COLUMN_LABEL_SIZE_COMPACT = 14.sp

  val ERROR_TITLE_SIZE = 22.sp
  val ERROR_TITLE_SIZE_COMPACT = 20.sp
  val ERROR_DESCRIPTION_SIZE = 20.sp
  val ERROR_DESCRIPTION_SIZE_COMPACT = 18.sp

  val MANUAL_ENTRY_TEXT_SIZE = 18.sp
  /**
   * This is the same 18 sp as the default size, so choosing compact does not shrink this text.
   */
  val MANUAL_ENTRY_TEXT_SIZE_COMPACT = 18.sp

  val DIALOG_TITLE_SIZE = 21.sp

  val USER_INFO_TEXT_SIZE = 20.sp
  val USER_INFO_TEXT_SIZE_COMPACT = 16.sp
  val USER_DOC_TEXT_SIZE_COMPACT = 14.sp

  val BUTTON_LABEL_SIZE_COMPACT = 19.sp
  val SYNC_LABEL_TEXT_SIZE_COMPACT = 12.sp

  /**
   * Used as Compose weights, 3 and 1 split the space 3/4 to 1/4. In a 400 dp row that is 300 dp
   * and 100 dp.
   */
  const val SPECTACLES_LEFT_COLUMN_WEIGHT = 3f
  const val SPECTACLES_RIGHT_COLUMN_WEIGHT = 1f
  const val FULL_WEIGHT_RATIO = 1f

  val ROW_DESCRIPTION_TEXT_SIZE = 16.sp
  val SPECTACLES_FUNCTION_FONT_SIZE = 20.sp
  val SPECTACLES_BURNT_ENTRIES_FONT_SIZE = 35.sp
  val SPECTACLES_BURNT_ENTRIES_LABEL_FONT_SIZE = 10.sp
}
