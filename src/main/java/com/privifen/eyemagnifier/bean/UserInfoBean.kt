package com.privifen.eyemagnifier.bean

/**
 * This is a shared mutable global that UserInfoManager.init replaces from the saved JSON.
 */
var userBean = UserInfoBean()
