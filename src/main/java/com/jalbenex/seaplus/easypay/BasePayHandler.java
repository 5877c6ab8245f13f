/*
 * Package-private abstract pay handler adding nothing to PresenterBase; EasyPayHandler extends it.
 */
package com.jalbenex.seaplus.easypay;

import com.jalbenex.seaplus.base.sdk.impl.PresenterBase;

abstract class BasePayHandler extends PresenterBase {
}
