// Stand-in for the Bukkit API: the options of a configuration kept in a file.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private char pathSeparator = '.';

    public char pathSeparator() {
        return pathSeparator;
    }

    /** Set before the file is loaded, since loading splits the file's keys by it too. */
    public FileConfigurationOptions pathSeparator(char value) {
        pathSeparator = value;
        return this;
    }
}
