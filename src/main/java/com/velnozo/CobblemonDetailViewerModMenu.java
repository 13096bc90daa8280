/*
 * Mod Menu integration whose config screen factory is CobblemonDetailViewerConfigScreens.create,
 * which receives the parent screen to return to.
 */
package com.velnozo;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CobblemonDetailViewerModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return CobblemonDetailViewerConfigScreens::create;
    }
}
