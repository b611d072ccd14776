package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.core.ChannelMode;

/** A full-range speaker that plays mono or either channel. */
public class SpeakerBlock extends AbstractSpeakerBlock {
    public SpeakerBlock(Properties properties) {
        // MONO is listed first, so a newly placed speaker starts in MONO.
        super(properties, SpeakerBlockEntity::new, ChannelMode.MONO, ChannelMode.LEFT, ChannelMode.RIGHT);
    }
}
