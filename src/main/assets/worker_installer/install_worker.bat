@echo off
rem Unpacks the worker package (the .zip beside this script) into the folder "worker" next to it.
cd /d "%~dp0"
if not exist *.zip (
    echo No worker package ^(.zip^) beside this script.
    exit /b 1
)
for %%f in (*.zip) do (
    powershell -NoProfile -Command "Expand-Archive -Force -LiteralPath '%%f' -DestinationPath 'worker'" || exit /b 1
    echo Unpacked %%f into %~dp0worker
)
