package com.branovik.gateway.jackson;

import com.alibaba.druid.proxy.jdbc.NClobProxyImpl;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class NClobProxyImplSerializer extends JsonSerializer<NClobProxyImpl> {
    @Override
    public void serialize(NClobProxyImpl value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try (InputStream asciiStream = value.getAsciiStream()) {
            StringWriter stringWriter = new StringWriter();
            IOUtils.copy(asciiStream, stringWriter, StandardCharsets.UTF_8.name());
            String str = stringWriter.toString();
            gen.writeString(str);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
