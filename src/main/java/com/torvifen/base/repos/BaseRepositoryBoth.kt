/*
 * Base repository that holds both a remote and a local data source.
 */
package com.torvifen.base.repos

open class BaseRepositoryBoth<T : IRemoteDataSource, R : ILocalDataSource>(val remoteDataSource: T, val localDataSource : R) : IRepository
