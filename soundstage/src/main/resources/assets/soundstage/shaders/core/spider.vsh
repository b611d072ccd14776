#version 150

#moj_import <minecraft:light.glsl>
#moj_import <minecraft:fog.glsl>
#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

// The entity vertex stage, each vertex moved along z by its weight (overlay u / 255) times the travel (ModelOffset.z).
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

out float sphericalVertexDistance;
out float cylindricalVertexDistance;
out vec4 vertexColor;
out vec4 lightMapColor;
out vec2 texCoord0;

void main() {
    vec3 moved = Position + vec3(0.0, 0.0, ModelOffset.z * float(UV1.x) / 255.0);
    gl_Position = ProjMat * ModelViewMat * vec4(moved, 1.0);
    sphericalVertexDistance = fog_spherical_distance(moved);
    cylindricalVertexDistance = fog_cylindrical_distance(moved);
    vertexColor = minecraft_mix_light(Light0_Direction, Light1_Direction, Normal, Color);
    lightMapColor = texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
}
