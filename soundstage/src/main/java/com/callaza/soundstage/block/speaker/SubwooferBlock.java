package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.core.ChannelMode;

/** The subwoofer, which plays the mono mix's low end. */
public class SubwooferBlock extends AbstractSpeakerBlock {
    /**
     * MONO is the only mode offered to the subwoofer.
     */
    public SubwooferBlock(Properties properties) { super(properties, SubwooferBlockEntity::new, ChannelMode.MONO); }
}
