/*
 * Supplies full-size layout values as default members of LayoutDesign, so an implementing object
 * gets paddings built from Dimens and text styles taken from MaterialTheme typography. Each
 * padding is a getter that builds a new PaddingValues on every read. The style functions are
 * @Composable because MaterialTheme.typography reads the current theme from the composition, so
 * they can only be called while composing. Several styles copy a theme style and replace only its
 * fontSize. They keep the theme's weight and family while pinning the size.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

interface FullLayoutDesign : LayoutDesign {
  /**
   * Only horizontal padding is set here, so 30 dp goes on the left and right edges and none on the
   * top or bottom.
   */
  override val windowPadding: PaddingValues
    get() = PaddingValues(horizontal = Dimens.PADDING_LARGE)
  override val statusIconPadding: PaddingValues
    get() = PaddingValues(all = Dimens.PADDING_LARGE)
  override val statusRowPadding: PaddingValues
    get() = PaddingValues(horizontal = Dimens.PADDING_LARGE, vertical = Dimens.PADDING_SMALL)
  override val statusRowDividerPadding: PaddingValues
    get() = PaddingValues(horizontal = Dimens.PADDING_SMALL)
  override val verticalSpacing: PaddingValues
    get() = PaddingValues(vertical = Dimens.PADDING_SMALL)
  override val titlePadding: PaddingValues
    get() = PaddingValues(all = Dimens.PADDING_SMALL)
  /**
   * The bottom is left at 0 dp. Any gap below the title comes only from the element that follows
   * it.
   */
  override val errorTitlePadding: PaddingValues
    get() =
      PaddingValues(
        start = Dimens.PADDING_MEDIUM,
        top = Dimens.PADDING_MEDIUM,
        end = Dimens.PADDING_MEDIUM
      )
  override val errorDescriptionPadding: PaddingValues
    get() = PaddingValues(all = Dimens.PADDING_MEDIUM)
  @Composable override fun tabSelectorFontStyle(): TextStyle = MaterialTheme.typography.titleMedium
  @Composable override fun titleStyle(): TextStyle = MaterialTheme.typography.titleMedium
  /**
   * This keeps displayMedium's look but fixes the size at 19 sp. A theme that changes
   * displayMedium's size does not change this label.
   */
  @Composable
  override fun accessLabelStyle(): TextStyle =
      MaterialTheme.typography.displayMedium.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_LABEL_SIZE
      )
  /**
   * The counter uses titleLarge pushed to 60 sp, well above the 19 sp label beside it.
   */
  @Composable
  override fun accessCounterStyle(): TextStyle =
      MaterialTheme.typography.titleLarge.copy(
        fontSize = Dimens.ACCESS_COUNTER_COLUMN_QUANTITY_SIZE
      )
  @Composable override fun errorTitleStyle(): TextStyle = MaterialTheme.typography.displayLarge.copy(fontSize = Dimens.ERROR_TITLE_SIZE)
  @Composable
  override fun errorDescriptionStyle(): TextStyle = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.ERROR_DESCRIPTION_SIZE)
  @Composable override fun buttonLabelStyle(): TextStyle = MaterialTheme.typography.titleMedium
  @Composable override fun usernameStyle(): TextStyle = MaterialTheme.typography.titleSmall.copy(fontSize = Dimens.USER_INFO_TEXT_SIZE)
  /**
   * userdocStyle returns labelMedium unchanged, so its size follows the theme.
   */
  @Composable override fun userdocStyle(): TextStyle = MaterialTheme.typography.labelMedium
  @Composable override fun syncLabelStyle(): TextStyle = MaterialTheme.typography.labelSmall
  /**
   * The typeface comes from displayMedium and the size is fixed at 18 sp.
   */
  @Composable override fun linkButtonStyle(): TextStyle = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.MANUAL_ENTRY_TEXT_SIZE)
}
