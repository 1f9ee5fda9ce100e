package com.privifen.eyemagnifier.bean

/**
 * This is a shared mutable global that UserInfoManager.init replaces from the saved JSON.
 */
var userBean = UserInfoBean()

/** The signed-in user's saved profile, kept as JSON by UserInfoManager. */
class UserInfoBean
