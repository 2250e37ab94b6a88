package com.bribemex.kisslive.im.nim_historical_msg_migration

/**
 * Posted once the NIM login that gives access to the local NIM history has succeeded.
 */
class NIMDBCanBeAccessedEvent
