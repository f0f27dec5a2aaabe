package cn.gardario.asr.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Streaming recognition segments joined without tags and without doubled commas. */
public class StreamTextComposerTest {

    @Test
    public void heldBackCommaGoesInFrontOfNextSegment() {
        StreamTextComposer c = new StreamTextComposer();
        assertEquals("你好", c.appendSegment("<s>你好</s>"));
        assertEquals("，世界", c.appendSegment("，世界"));
        assertEquals("你好世界", c.accumulatedText.replace("，", ""));
        assertEquals("", c.appendSegment(null));
        c.reset();
        assertEquals("甲", c.appendSegment("，甲"));
    }
}
