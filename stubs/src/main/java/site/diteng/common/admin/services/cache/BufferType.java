/** Stand-in for the platform's buffer kinds, the first part of a MemoryBuffer key. */
package site.diteng.common.admin.services.cache;

public enum BufferType {
    getUserForm;
}
