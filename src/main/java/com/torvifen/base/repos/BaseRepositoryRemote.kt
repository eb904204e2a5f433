/*
 * Base repository that holds only a remote data source, exposed publicly.
 */
package com.torvifen.base.repos

open class BaseRepositoryRemote<T : IRemoteDataSource>(val remoteDataSource: T) : IRepository
