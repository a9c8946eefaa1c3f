/*
 * Receives the subscription Disposable and does nothing with it.
 */
package com.brareto.sa.Ui.Fragment

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DrawSrcDistConsumer:Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
    }
}
