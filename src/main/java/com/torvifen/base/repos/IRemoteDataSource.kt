package com.torvifen.base.repos

/**
 *  网络数据
 */
interface IRemoteDataSource
