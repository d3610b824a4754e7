package com.selvolio.chainup.lend.bean

/** Posted on the EventBus when a loan was taken: the borrowings list reloads. */
class LendSuccessEvent
