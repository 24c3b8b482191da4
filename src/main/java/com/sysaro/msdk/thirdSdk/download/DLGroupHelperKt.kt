package com.sysaro.msdk.thirdSdk.download
