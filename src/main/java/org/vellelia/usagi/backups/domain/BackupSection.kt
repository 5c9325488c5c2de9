package org.vellelia.usagi.backups.domain

/**
 * The sections of a backup archive, each stored as the zip entry [entryName].
 */
enum class BackupSection(val entryName: String) {
    /**
     * Each entryName is the zip entry's name, so names must stay distinct.
     */
    INDEX("index"),
    HISTORY("history"),
    CATEGORIES("categories"),
    FAVOURITES("favourites"),
    SETTINGS("settings"),
    BOOKMARKS("bookmarks"),
}
