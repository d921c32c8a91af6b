package com.dorvazo.kl_ocr.ui.home;

import com.dorvazo.kl_ocr.ui.flow.FlowViewModel;

/**
 * The home screen's model; it holds what FlowViewModel holds.
 */
public class HomeViewModel extends FlowViewModel {
}
