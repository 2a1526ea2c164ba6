/*
 * Names what produced a portrait reaction; NONE pairs with the unmatched result.
 */
package com.renrevik.nekomusume.common.portrait

enum class PortraitReactionSource {
    AI_MOOD,
    KEYWORD,
    NONE
}
