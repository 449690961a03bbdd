/*
 * Lets Jackson write a Druid NClob proxy as a plain JSON string by copying its whole character
 * stream into memory, closing the reader afterwards.
 */
package com.branovik.gateway.jackson;

import com.alibaba.druid.proxy.jdbc.NClobProxyImpl;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;

public class NClobProxyImplSerializer extends JsonSerializer<NClobProxyImpl> {
    @Override
    public void serialize(NClobProxyImpl value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try (Reader characterStream = value.getCharacterStream()) {
            StringWriter stringWriter = new StringWriter();
            IOUtils.copy(characterStream, stringWriter);
            gen.writeString(stringWriter.toString());
        } catch (Exception e) {
            // Any failure, including one from reading the stream, is rethrown wrapped as
            // IOException to fit the serialize signature.
            throw new IOException(e);
        }
    }
}
