package com.sysaro.msdk.util

class CPUUtils {

    companion object {
        /**
         * CPU cores the device offers to this process
         */
        fun getNumCores(): Int {
            // At least 1, and it may change while the process runs.
            return Runtime.getRuntime().availableProcessors()
        }
    }
}
