/*
 * Process-wide LiveData flags for the floating window: shown, visible and mirror stopped, read and
 * posted by FloatButtonUtils.
 */
package com.example.nv_screen_projection.floatbutton

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

object FloatButtonViewModel : ViewModel() {
    var isShowSuspendWindow = MutableLiveData<Boolean>()
    var isVisible = MutableLiveData<Boolean>()
    var isStopMirror = MutableLiveData<Boolean>()
}
