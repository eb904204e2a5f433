package com.torvifen.base.repos

/**
 * Repos 基类
 */
interface IRepository
