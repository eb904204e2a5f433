package com.torvifen.base.repos

/**
 *  本地数据
 */
interface ILocalDataSource
