/*
 * Base repository that holds only a local data source, exposed publicly.
 */
package com.torvifen.base.repos

open class BaseRepositoryLocal<T : ILocalDataSource>(val localDataSource : T) : IRepository
