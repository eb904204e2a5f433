/*
 * Base repository with no data source; only marks the type as IRepository.
 */
package com.torvifen.base.repos

open class BaseRepositoryNothing : IRepository
