/**
 * Loads resource bytes by id. An id whose bits under 0x1F000000 equal 0x06000000 and whose middle
 * byte is zero is a patched resource. Its low 15 bits index StringTable.resourceIndex, giving a
 * base id, loaded recursively, and a patch id two entries later. The patch is merged through
 * ResourceMerger unless it is null, and every other id is read directly.
 */
public final class ResourceLoader {

    // Patched resources are built from a base resource plus optional patch data.
    public static byte[] loadResource(int id) {
        if ((id & 0x1F000000) == 0x06000000) {
            int logicalId = id & 0x7FFF;
            if ((id & 0xFF0000) == 0) {
                int resourceId = StringTable.resourceIndex[logicalId];
                int patchId = StringTable.resourceIndex[logicalId + 2];
                byte[] resourceData = loadResource(resourceId);
                byte[] patchData = StringTable.readBytes(patchId);
                if (patchData == null) {
                    return resourceData;
                }
                return ResourceMerger.merge(resourceData, patchData);
            }
        }
        return StringTable.readBytes(id);
    }
}
