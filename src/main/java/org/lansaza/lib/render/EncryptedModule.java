/*
 * Contract for modules that report a lock state and a per-preset password.
 */
package org.lansaza.lib.render;

import org.lansaza.api.preset.PresetInfo;

interface EncryptedModule {

    String INTERNAL_READONLY_KEY = "internal_readonly";

    boolean isLocked();

    String getPassword(PresetInfo presetInfo);
}
