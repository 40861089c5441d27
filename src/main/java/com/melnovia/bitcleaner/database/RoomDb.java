/*
 * Declares the Room database that exposes the cache accessor.
 */
package com.melnovia.bitcleaner.database;

import app.data.cache.Cache;

import androidx.room.RoomDatabase;

public abstract class RoomDb extends RoomDatabase {
    public abstract Cache cache();
}
